package com.lanmetra.util.glide;

import com.bumptech.glide.load.Key;
import com.lanmetra.thechurchapp.TheChurchApp;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Signature key used for the default request options. All instances are equal, and the hash code is taken
 * from {@link TheChurchApp#getSessionTimestamp()}, so the key changes whenever that value changes.
 */
public final class ChurchAppKey implements Key {

    /**
     * Adds a 32-byte buffer holding the hash code to the digest.
     *
     * @param messageDigest An {@link java.security.MessageDigest} to be updated with the key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the first four bytes carry the hash code, but all 32 bytes are fed to the digest,
        // so changing the buffer size changes every disk cache key.
        messageDigest.update(
                ByteBuffer.allocate(32)
                        .putInt(hashCode()).array()
        );
    }

    /**
     * Overridden to return true for all instances of {@link ChurchAppKey}.
     *
     * @param other the other instance
     *
     * @return {@code true} if other is a {@link ChurchAppKey}
     */
    @Override
    public boolean equals(Object other) {
        // Equality ignores the timestamp: any two instances compare equal, whenever they were
        // created.
        return other instanceof ChurchAppKey;
    }

    /**
     * @return the hash code of {@link TheChurchApp#getSessionTimestamp()}.
     */
    @Override
    public int hashCode() {
        return TheChurchApp.getSessionTimestamp().hashCode();
    }
}
