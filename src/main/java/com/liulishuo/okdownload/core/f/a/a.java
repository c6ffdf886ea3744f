/*
 * Implements c.a by making two calls on e.j().g(), first with chain.c() and then with no argument,
 * and returning chain.h().a().
 */
package com.liulishuo.okdownload.core.f.a;

import android.support.annotation.NonNull;

import com.liulishuo.okdownload.core.d.f;
import com.liulishuo.okdownload.core.f.c;
import com.liulishuo.okdownload.e;

import java.io.IOException;

public class a implements c.a {

    @Override
    public @NonNull com.liulishuo.okdownload.core.b.a.a_2 a(f chain) throws IOException {
        e.j().g().b(chain.c());
        e.j().g().b();
        return chain.h().a();
    }
}
