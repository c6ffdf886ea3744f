/*
 * Implements c.b by reading from one stream into a reused buffer whose size comes from task.n().
 * Each call throws InterruptException when chain.f().j() is true, then reads once and passes the
 * block index, the buffer and the byte count to the listener. It reports the count to the chain
 * and calls chain.i() when f.a(task) holds.
 */
package com.liulishuo.okdownload.core.f;

import android.support.annotation.NonNull;

import com.liulishuo.okdownload.core.d.f;
import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.e;

import java.io.IOException;
import java.io.InputStream;

public class b implements c.b {

    private final InputStream a;
    private final byte[] b;
    private final int d;
    private final com.liulishuo.okdownload.core.e.d c;
    private final com.liulishuo.okdownload.c e_3;
    private final com.liulishuo.okdownload.core.c.a f;

    public b(int blockIndex, @NonNull InputStream inputStream, @NonNull com.liulishuo.okdownload.core.e.d listener,
             com.liulishuo.okdownload.c task) {
        this.d = blockIndex;
        this.a = inputStream;
        this.b = new byte[task.n()];
        this.c = listener;
        this.e_3 = task;
        this.f = e.j().b();
    }

    @Override
    public long b(f chain) throws IOException {
        final com.liulishuo.okdownload.core.d.d control = chain.f();
        if (control.j()) throw InterruptException.a;

        e.j().g().b(chain.c());
        // A read may fill only part of the buffer, so only bytesRead is passed on.
        final int bytesRead = a.read(b);
        // The -1 end-of-stream result is returned unchanged, and neither the listener nor the
        // chain is told.
        if (bytesRead == -1) return bytesRead;

        c.a(d, b, bytesRead);
        chain.b(bytesRead);

        if (f.a(e_3)) chain.i();
        return bytesRead;
    }
}
