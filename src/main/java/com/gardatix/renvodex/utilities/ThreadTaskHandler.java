package com.gardatix.renvodex.utilities;

import com.gardatix.utilities.TaskHandler;

/** A {@link TaskHandler} whose tasks run in order on a thread of its own. */
public class ThreadTaskHandler extends TaskHandler
{
    public ThreadTaskHandler(String name)
    {
        super(name);
    }
}
