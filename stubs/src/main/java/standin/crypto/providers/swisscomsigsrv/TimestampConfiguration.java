// Part of the stand-in for the native libraries: time-stamp configurations of the swisscomsigsrv service.
package standin.crypto.providers.swisscomsigsrv;

/**
 * Stand-in for com.obbetra.crypto.providers.swisscomsigsrv.TimestampConfiguration: time-stamps
 * from the service for an identity; hash algorithms as for its signatures.
 */
public class TimestampConfiguration extends standin.sign.TimestampConfiguration {

    private final String url;

    TimestampConfiguration(Session session, String url) {
        super(session);
        this.url = url;
    }

    public boolean setHashAlgorithmNative(int value) {
        set("HashAlgorithm", SignatureConfiguration.hash(value));
        return true;
    }

    @Override
    public String timestampUrl() {
        return url;
    }
}
