/*
 * Stand-in for the platform's processed web exception: the messages that the web layer shows the user.
 */
package ru.cg.webbpm.modules.core.error_handling.api;

import java.util.ArrayList;
import java.util.List;

public class ProcessedWebException {

    private final List<String> messages = new ArrayList<>();

    public ProcessedWebException addMessage(String message) {
        messages.add(message);
        return this;
    }

    public List<String> getMessages() {
        return messages;
    }
}
