// Part of the stand-in for the native libraries: a time-stamp configuration of any provider.
package standin.sign;

import standin.Obj;
import standin.crypto.providers.Provider;

/**
 * Stand-in for a com.obbetra.sign.TimestampConfiguration: the field of a document time-stamp and
 * its hash algorithm (default SHA-256, 4); the token comes from the provider's time-stamp URL.
 */
public class TimestampConfiguration extends Obj {

    private final Provider provider;

    public TimestampConfiguration(Provider provider) {
        this.provider = provider;
        with("FieldName", null);
        with("HashAlgorithm", 4);
    }

    @Override
    public int getType() {
        return provider.getType();
    }

    public String timestampUrl() {
        return provider.timestampUrl();
    }
}
