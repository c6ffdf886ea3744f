/*
 * Declares two callback shapes that both take the chain f and may throw IOException: b returns a
 * long, and a returns a non-null a_2.
 */
package com.liulishuo.okdownload.core.f;

import android.support.annotation.NonNull;

import com.liulishuo.okdownload.core.d.f;

import java.io.IOException;

public interface c {
    interface b {
        long b(f chain) throws IOException;
    }

    interface a {
        @NonNull
        com.liulishuo.okdownload.core.b.a.a_2 a(f chain) throws IOException;
    }
}
