/*
 * Stand-in for the platform's resource file: its content.
 */
package ru.cg.webbpm.modules.resources.api;

public class ResourceFile {

    private final byte[] content;

    public ResourceFile(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
