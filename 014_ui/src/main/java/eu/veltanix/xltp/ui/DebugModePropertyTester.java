package eu.veltanix.xltp.ui;

import java.lang.management.ManagementFactory;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for debug mode. This tester recognize if current eclipse has the debug mode engaged
 *
 */
public class DebugModePropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean result = false;
		
		List<String> inputArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();
		for (String item : inputArgs) {
		  if (item.startsWith("-agentlib:jdwp")) {
			  result = true;
			  break;
		  }
		}
		return result;
	}
}
