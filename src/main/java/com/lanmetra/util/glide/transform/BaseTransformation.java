/*
 * Base Glide cache key whose disk key is a 32-byte buffer holding transformId in its first four
 * bytes and zeros after it; subclasses append their own parameters.
 */
package com.lanmetra.util.glide.transform;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class BaseTransformation implements Key {

    protected int transformId;

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ByteBuffer.allocate(32).putInt(transformId).array());
    }

    @Override
    public int hashCode() {
        return 31 + transformId;
    }
}
