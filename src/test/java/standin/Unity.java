package standin;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the app sent to Unity: "object method message" of each UnitySendMessage, oldest first. */
public final class Unity {
    private Unity() {
    }

    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage ")) {
                messages.add(item.msg.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    /** The last message whose text starts with the prefix, or null. */
    public static String last(String prefix) {
        List<String> messages = messages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).startsWith(prefix)) {
                return messages.get(i);
            }
        }
        return null;
    }
}
