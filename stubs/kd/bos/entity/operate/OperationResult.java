/*
 * Stand-in of the platform: the result of an operation, with its messages and custom data.
 */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {

    private final List<String> messages = new ArrayList<>();
    private final Map<String, String> customData = new HashMap<>();

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public List<String> getMessages() {
        return messages;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }
}
