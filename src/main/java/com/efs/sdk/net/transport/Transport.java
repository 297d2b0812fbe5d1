package com.efs.sdk.net.transport;

import com.ad.sigmob.k0;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contract for a tagged transport that opens a response stream, with a payload and tier set
 * beforehand; reset clears that state.
 */
public interface Transport {
    /**
     * May return null; action, params and body may each be null.
     */
    @k0
    InputStream openStream(final String tag, @k0 final String action, @k0 String params, @k0 InputStream body);

    void reset();

    void setPayload(final Payload payload);

    void setTier(final Tiered tier);

    String getTag();

    interface Named {
        String getName();
    }

    interface Coded {
        String getCode();

        int getVersion();
    }

    interface Tiered extends Coded {
    }

    interface Payload extends Named {
        @k0
        byte[] getBody() throws IOException;

        String getTitle();

        String getUrl();
    }
}
