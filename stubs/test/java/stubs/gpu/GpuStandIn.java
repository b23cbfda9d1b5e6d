/*
 * Stand-in for the GPU (a device that is not here): Robolectric has no EGL or OpenGL, so this
 * shadow answers libGDX's OpenGL ES 2.0 probe, and GL20/GL10 proxies stand for the driver. They
 * hand out fresh ids from glGen and glCreate calls, report shaders compiled and programs linked,
 * answer 4096 to glGetIntegerv and "" for info logs and other strings, and zero, false or null otherwise. Nothing
 * is drawn. Test classpath only.
 */
package stubs.gpu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class GpuStandIn {
    private static final AtomicInteger ids = new AtomicInteger();

    @Implementation
    protected boolean checkGL20() {
        // Always true here, whereas libGDX's own check asks EGL whether an OpenGL ES 2.0 config
        // exists.
        return true;
    }

    /** A GL20 that does no drawing. */
    public static final GL20 gl20 = proxy(GL20.class);
    /** The GL10 that the GL thread hands to the renderer. */
    public static final GL10 gl10 = proxy(GL10.class);

    /** Points libGDX at the stand-in, as the GL thread's context would. */
    public static void install() {
        Gdx.gl = gl20;
        Gdx.gl20 = gl20;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            String name = method.getName();
            Class<?> result = method.getReturnType();
            if (name.startsWith("glGen") || name.startsWith("glCreate")) {
                if (result == int.class) {
                    return ids.incrementAndGet();
                }
                for (Object arg : args) {
                    if (arg instanceof IntBuffer) {
                        IntBuffer buffer = (IntBuffer) arg;
                        for (int i = buffer.position(); i < buffer.limit(); i++) {
                            buffer.put(i, ids.incrementAndGet());
                        }
                    }
                }
            } else if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                // Compile and link status always read 1 and every other query reads 0, where a
                // driver reports the real state.
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(((IntBuffer) args[2]).position(),
                        pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            } else if (name.equals("glGetIntegerv")) {
                ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), 4096);
            } else if (result == String.class) {
                return "";
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(self);
            } else if (name.equals("equals")) {
                return self == args[0];
            } else if (name.equals("toString")) {
                return type.getSimpleName() + " stand-in";
            }
            if (result == boolean.class) {
                return false;
            }
            if (result.isPrimitive() && result != void.class) {
                return result == long.class ? 0L : result == float.class ? 0f : result == double.class ? 0d
                        : result == char.class ? (Object) (char) 0 : result == byte.class ? (Object) (byte) 0
                        : result == short.class ? (Object) (short) 0 : 0;
            }
            return null;
        });
    }
}
