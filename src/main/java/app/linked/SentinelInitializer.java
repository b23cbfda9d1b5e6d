/*
 * Refills a SentinelList's pool of spare nodes: run builds four new nodes and links them in a
 * chain after the owner's tail, setting next and prev both ways.
 */
package app.linked;

final class SentinelInitializer implements Runnable {
    final SentinelList owner;

    SentinelInitializer(SentinelList sentinelList) {
        this.owner = sentinelList;
    }

    // appends four fresh spare nodes after the list's tail
    @Override
    public final void run() {
        Node first = SentinelList.newNode();
        // Overwrites tail.next; refillPool runs this only after finding it null.
        this.owner.tail.next = first;
        first.prev = this.owner.tail;
        Node second = SentinelList.newNode();
        first.next = second;
        second.prev = first;
        Node third = SentinelList.newNode();
        second.next = third;
        third.prev = second;
        Node fourth = SentinelList.newNode();
        third.next = fourth;
        fourth.prev = third;
    }
}
