package elletra.taxidriver;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so that the app's static state starts afresh for each test,
 * as it does in a new process on a phone.
 */
public class FreshAppRunner extends RobolectricTestRunner {
	public FreshAppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(method.getDeclaringClass().getName() + "#" + method.getName()).build();
	}
}
