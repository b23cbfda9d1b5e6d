package cn.telvebex.gamebilling;

import java.nio.charset.StandardCharsets;

/**
 * Request body of the access log: the record wrapped in an element named by the tag.
 */
public final class GameLogMessage {

    private final String tag;

    public GameLogMessage(String tag) {
        this.tag = tag;
    }

    public byte[] build(byte[] record) {
        // The record text goes in unchanged; e.g. tag "log" and record "a" give "<log>a</log>" as
        // UTF-8 bytes.
        return ("<" + tag + ">" + new String(record, StandardCharsets.UTF_8) + "</" + tag + ">")
                .getBytes(StandardCharsets.UTF_8);
    }

}
