/*
 * Checks that WorkspaceSaveParticipant.saving asks for the resource delta on a full save only.
 */
package eu.veltanix.xltp.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ISaveContext;
import org.junit.jupiter.api.Test;

class WorkspaceSaveParticipantTest {

	/**
	 * Records each method the participant calls on a proxy context, answering getKind with kind
	 * and everything else with null. It then drops the first getKind entry so only the other calls
	 * remain.
	 */
	private static List<String> save(int kind) throws Exception {
		List<String> calls = new ArrayList<>();
		ISaveContext context = (ISaveContext) Proxy.newProxyInstance(ISaveContext.class.getClassLoader(),
				new Class<?>[] { ISaveContext.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.getName().equals("getKind") ? kind : null;
				});
		new WorkspaceSaveParticipant().saving(context);
		calls.remove("getKind");
		return calls;
	}

	@Test
	void aFullSaveKeepsTheDeltaForTheNextStart() throws Exception {
		assertEquals(List.of("needDelta"), save(ISaveContext.FULL_SAVE));
		assertEquals(List.of(), save(ISaveContext.SNAPSHOT));
	}
}
