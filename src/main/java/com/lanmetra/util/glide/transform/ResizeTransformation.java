package com.lanmetra.util.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.a0.e_2;
import com.bumptech.glide.load.o.v;
import com.lanmetra.util.ImageUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class ResizeTransformation extends BaseTransformation implements m<Bitmap> {

    private e_2 pool;

    private int width;
    private int height;

    public ResizeTransformation(Context context, int width, int height) {
        this(com.bumptech.glide.c_2.c(context).f(), width, height);
    }

    public ResizeTransformation(e_2 pool, int width, int height) {
        this.pool = pool;
        this.width = width;
        this.height = height;
        this.transformId = 1;
    }

    @Override
    public void a(MessageDigest messageDigest) {
        super.a(messageDigest);
        messageDigest.update(ByteBuffer.allocate(32).putInt(this.hashCode()).array());
    }

    @Override
    public v<Bitmap> b(Context context, v<Bitmap> input, int outWidth, int outHeight) {
        Bitmap source = input.get();
        Bitmap bitmap = ImageUtil.createBlurredThumbnail(source, width, height);
        return com.bumptech.glide.load.q.d.e_2.d(bitmap, pool);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResizeTransformation
                && ((ResizeTransformation) o).width == width
                && ((ResizeTransformation) o).height == height;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
