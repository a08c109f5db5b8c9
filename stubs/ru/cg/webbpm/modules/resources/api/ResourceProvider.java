/*
 * Stand-in for the platform's resource provider: the application's resources, here the classpath.
 */
package ru.cg.webbpm.modules.resources.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

/**
 * Serves classpath resources: one path through the class loader, or the bytes of each classpath
 * match of a pattern.
 */
@Component
public class ResourceProvider {

    public InputStream getResourceAsStreamByPath(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    public List<ResourceFile> getResourceFilesByPattern(String pattern) {
        List<ResourceFile> files = new ArrayList<>();
        try {
            for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:" + pattern)) {
                files.add(new ResourceFile(resource.getContentAsByteArray()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }
}
