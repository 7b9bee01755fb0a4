// Stand-in for the Android SDK's android.test.AndroidTestCase (instrumentation test base, on no Maven registry): runs the JUnit 3 style tests under Robolectric, with the app pointed at the replacement backend.
package android.test;

import android.content.Context;

import com.mellenor.AppTestSupport;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.SandboxTestRunner;

@RunWith(AndroidTestCase.Runner.class)
public abstract class AndroidTestCase extends TestCase {

	private Context mContext;

	/** The instrumentation's part: the application, with the server running and the app pointed at it. */
	@Before
	public final void setUpInstrumentation() throws Exception {
		AppTestSupport environment = new AppTestSupport() {
		};
		environment.setUpApp();
		mContext = RuntimeEnvironment.getApplication();
		setUp();
	}

	@After
	public final void tearDownInstrumentation() throws Exception {
		tearDown();
	}

	@AfterClass
	public static void stopInstrumentation() {
		AppTestSupport.stopServer();
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/** Runs every public void no-argument test* method, as the JUnit 3 runner does. */
	public static class Runner extends RobolectricTestRunner {

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected List<FrameworkMethod> computeTestMethods() {
			return testMethods(getTestClass().getJavaClass());
		}

		/** The same methods again on the class as the sandbox loads it. */
		@Override
		protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass)
				throws InitializationError {
			return new RobolectricTestRunner.HelperTestRunner(bootstrappedTestClass) {
				@Override
				protected List<FrameworkMethod> computeTestMethods() {
					return testMethods(getTestClass().getJavaClass());
				}
			};
		}

		static List<FrameworkMethod> testMethods(Class<?> testClass) {
			List<FrameworkMethod> methods = new ArrayList<FrameworkMethod>();
			for (Method method : testClass.getMethods()) {
				if (method.getName().startsWith("test") && method.getParameterTypes().length == 0
						&& method.getReturnType() == void.class && !Modifier.isStatic(method.getModifiers())) {
					methods.add(new FrameworkMethod(method));
				}
			}
			return methods;
		}
	}
}
