/*
 * Stand-in for the platform's message bundle of the application's resources, here a classpath resource bundle.
 */
package ru.cg.webbpm.modules.resources.api;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceMessageBundle {

    private final String basename;

    public ResourceMessageBundle(String basename) {
        this.basename = basename;
    }

    /**
     * Empty when the application has no such bundle.
     */
    public Map<String, String> getMessages(Locale locale) {
        Map<String, String> messages = new HashMap<>();
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(basename, locale);
            bundle.keySet().forEach(key -> messages.put(key, bundle.getString(key)));
        } catch (MissingResourceException e) {
            // No such bundle
        }
        return messages;
    }
}
