package eu.bl.common.base;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the library's decoder of hidden strings. It decodes nothing: it hands back the
 * bytes of the text it is given, unchanged, so the app's hidden keys stay hidden.
 */
public final class Crypt
{
    public static ByteBuffer decrypt(String text)
    {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }
}
