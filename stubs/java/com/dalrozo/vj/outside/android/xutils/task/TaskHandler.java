// Stand-in for the xUtils image loader's task handler: pause and resume.
package com.dalrozo.vj.outside.android.xutils.task;

public interface TaskHandler {

    void pause();

    void resume();
}
