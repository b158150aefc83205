package com.lanmetra.util.glide.transform;

import com.bumptech.glide.load.g_2;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class BaseTransformation implements g_2 {

    protected int transformId;

    @Override
    public void a(MessageDigest messageDigest) {
        messageDigest.update(ByteBuffer.allocate(32).putInt(transformId).array());
    }

    @Override
    public int hashCode() {
        return 31 + transformId;
    }
}
