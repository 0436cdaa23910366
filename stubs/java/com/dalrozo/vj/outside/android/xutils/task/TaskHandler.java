// Stand-in for the xUtils image loader's task handler: b() pauses, c() resumes.
package com.dalrozo.vj.outside.android.xutils.task;

public interface TaskHandler {

    void b();

    void c();
}
