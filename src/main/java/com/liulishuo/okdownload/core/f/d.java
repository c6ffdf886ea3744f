/*
 * Implements both c interfaces by delegating to the chain. a loops: it throws InterruptException
 * when chain.f().j() is true and otherwise returns chain.m(). A RetryException leads to chain.k()
 * and another pass. Any other IOException goes to chain.f().e and chain.g().d(chain.e()) and is
 * then rethrown.
 */
package com.liulishuo.okdownload.core.f;

import android.support.annotation.NonNull;

import com.liulishuo.okdownload.core.b.a;
import com.liulishuo.okdownload.core.d.f;
import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.core.exception.RetryException;

import java.io.IOException;

public class d implements c.a, c.b {

    @Override
    public @NonNull
    a.a_2 a(f chain) throws IOException {
        final com.liulishuo.okdownload.core.d.d control = chain.f();
        while (true) {
            try {
                if (control.j()) throw InterruptException.a;
                return chain.m();
            } catch (IOException e) {
                if (e instanceof RetryException) {
                    chain.k();
                } else {
                    chain.f().e(e);
                    chain.g().d(chain.e());
                    throw e;
                }
            }
        }
    }

    @Override
    public long b(f chain) throws IOException {
        try {
            return chain.n();
        } catch (IOException e) {
            // Unlike a, b makes no retry: the failure is recorded and rethrown.
            chain.f().e(e);
            throw e;
        }
    }
}
