/*
 * Stand-in for the platform's message bundle helper: a UTF-8 resource bundle of the classpath.
 */
package ru.cg.webbpm.modules.core.runtime.api;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;

public final class MessageBundleUtils {

    private MessageBundleUtils() {
        // Not used
    }

    public static MessageSourceAccessor createAccessor(String basename) {
        ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        messageSource.setBasename(basename);
        messageSource.setDefaultEncoding("UTF-8");
        return new MessageSourceAccessor(messageSource);
    }
}
