package galsania.mediaandcalls;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import galsania.mediaandcalls.db.AppData;
import galsania.mediaandcalls.tools.SoundManager;

/**
 * Each test runs a new application in the same JVM, while AppData and SoundManager are
 * process-wide singletons: they are pointed at the new application before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void forgetTheLastApplication() throws ReflectiveOperationException {
        Field sp = AppData.class.getDeclaredField("sp");
        sp.setAccessible(true);
        Field instance = Class.forName(AppData.class.getName() + "$InstanceHolder").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        sp.set(instance.get(null), null);
        SoundManager.getInstance().setOnVolumeLevelChangedListener(null);
    }
}
