/*
 * Declares a transport contract: openStream takes a tag, an optional action, params and body
 * stream, and may return null. A payload and a tier can be set on it, and it can be reset.
 */
package com.efs.sdk.net.transport;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

public interface Transport {
    @Nullable
    InputStream openStream(final String tag, @Nullable final String action, @Nullable String params, @Nullable InputStream body);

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

    /**
     * Adds nothing to Coded; it marks a coded value that setTier accepts.
     */
    interface Tiered extends Coded {
    }

    interface Payload extends Named {
        @Nullable
        byte[] getBody() throws IOException;

        String getTitle();

        String getUrl();
    }
}
