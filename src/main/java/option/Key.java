/*
 * Contract for values that feed their identity into a MessageDigest and define equals and
 * hashCode, with UTF-8 as the shared charset.
 */
package option;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key
{
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();
}
