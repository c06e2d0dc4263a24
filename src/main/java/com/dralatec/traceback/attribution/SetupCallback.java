/*
 * Reacts to a config event after setup. It resolves the current connector names to their load
 * names, gives the manager a new connectorNames list and removes the connectors named in it. It
 * then loads the resolved names again with an EmptyTask, so no callback is signalled.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.util.List;

final class SetupCallback implements EventCallback {
	private static char[] encodedChars = {};
	private static long decodeKey = -4665680615986498699L;

	private SetupTask owner;

	SetupCallback(SetupTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceived(final EventQueue eventQueue) {
		// Must read connectorNames before the next line replaces it.
		List fullNames = ConnectorManager.resolveClassNames(owner.manager, owner.manager.connectorNames);

		owner.manager.connectorNames = EventQueue.createEmptyList();
		
		LogUtils.LogDebug(decode(0, 23, '\u6697').intern(),
				decode(23, 32, '\u51f8').intern());
		
		ConnectorManager.removeConnectors(owner.manager, owner.manager.connectorNames);

		LogUtils.LogDebug(decode(0, 23, '\u6697').intern(),
				decode(55, 43, '\uee85').intern());
		
		ConnectorManager.loadConnectors(owner.manager, owner.context, owner.manager.connectorNames, fullNames, new EmptyTask(this));
	}

	// Decodes an obfuscated string constant from the shared char table.
	private static String decode(int offset, int length, char key) {
		char[] chars = new char[length];
		for (int n = 0; n < length; n++) {
			chars[n] = (char) (int) (encodedChars[offset + n] ^ n * decodeKey ^ key);
		}
		return new String(chars);
	}
}
