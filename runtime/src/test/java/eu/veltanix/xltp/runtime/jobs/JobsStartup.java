package eu.veltanix.xltp.runtime.jobs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Test driver, installed only by {@code IdeJobsTest}: once the IDE window is up, it runs the jobs named
 * in the system property {@code xltp.jobs} ({@code Class.method} of this package) the way a user would
 * reach them, writes one line a job
 * ({@code PASS name} or {@code FAIL name: why}) to the file {@code xltp.jobs.out}, then closes the IDE.
 */
public class JobsStartup implements IStartup {

	@Override
	public void earlyStartup() {
		// The output property has no default, so the driver cannot start without it. Each job line
		// is appended, so lines from an earlier run stay unless the caller clears the file.
		Path out = Path.of(System.getProperty("xltp.jobs.out"));
		for (String job : System.getProperty("xltp.jobs", "").split(",")) {
			String result;
			try {
				// A job name with no dot fails here on substring and is written as a FAIL line,
				// like any other failure.
				Class<?> jobs = Class.forName(JobsStartup.class.getPackageName() + "." + job.substring(0, job.indexOf('.')));
				// Every job gets a fresh instance from the public no-argument constructor, so jobs
				// share state only through the workspace and system properties.
				jobs.getMethod(job.substring(job.indexOf('.') + 1)).invoke(jobs.getConstructor().newInstance());
				result = "PASS " + job;
			} catch (Throwable e) {
				// invoke wraps what the job throws in InvocationTargetException, so the cause is
				// reported to keep the job's own message.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				StringWriter trace = new StringWriter();
				cause.printStackTrace(new PrintWriter(trace));
				// Newlines become '|' so that each job keeps to one line of the file.
				result = "FAIL " + job + ": " + trace.toString().replace('\n', '|');
			}
			try {
				Files.writeString(out, result + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// The close is queued on the UI thread, so it runs only after every job has written its
		// line.
		Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	/** Runs a piece of a job on the UI thread and hands back its result or its failure. */
	static <T> T ui(Callable<T> task) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = task.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static void check(boolean condition, String what) {
		if (!condition) {
			throw new AssertionError(what);
		}
	}

	/** Lets the UI and the background jobs run for a while. */
	static void settle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		Display.getDefault().syncExec(() -> {
			while (Display.getDefault().readAndDispatch()) {
				// run what is queued
			}
		});
	}
}
