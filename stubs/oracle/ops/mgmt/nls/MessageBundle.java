// Stand-in for the platform's message library: message texts by id, from the resource bundles loaded
package oracle.ops.mgmt.nls;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageBundle {
	private static final List<ResourceBundle> s_loaded = new ArrayList<>();

	public static MessageBundle getBundle(String name) {
		s_loaded.add(ResourceBundle.getBundle(name));
		return new MessageBundle();
	}

	public String getMessage(String id, boolean withId) {
		return getMessage(id, withId, null);
	}

	// withId: the message id goes before the text; args may be null
	public static String getMessage(String id, boolean withId, Object[] args) {
		for (ResourceBundle bundle : s_loaded) {
			if (bundle.containsKey(id)) {
				String text = MessageFormat.format(bundle.getString(id), args);
				return withId ? id + ": " + text : text;
			}
		}
		throw new MissingResourceException("No message " + id, MessageBundle.class.getName(), id);
	}
}
