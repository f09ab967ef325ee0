/*
 * Holds the single message-bus Topic whose listeners implement SupportRegistry, with the topic
 * created when the class loads. The topic name is built from a character array before the topic is
 * made. Calling ensureLoaded forces that setup to happen at a chosen moment.
 */
package dev.j_a.ide.lsp.impl.registry;

import com.intellij.util.messages.Topic;

public final class RefreshTopics {

    /**
     * Shared singleton that package code uses to reach getTopic.
     */
    static final RefreshTopics instance;

    private static final Topic<SupportRegistry> topic;

    static {
        // Decodes the topic display name.
        char[] chars = "".toCharArray();
        // Each character is XORed with 87 ^ mask, and the mask is chosen by the position modulo 7.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 84;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (87 ^ mask));
        }
        String topicName = new String(chars).intern();
        // The instance is assigned before the topic, but both are set before any other class can
        // use them.
        instance = new RefreshTopics();
        // With TO_DIRECT_CHILDREN, a message published on a bus also reaches that bus's direct
        // child buses but goes no deeper.
        topic = Topic.create(
                topicName,
                SupportRegistry.class,
                Topic.BroadcastDirection.TO_DIRECT_CHILDREN
        );
    }

    public final Topic<SupportRegistry> getTopic() {
        return topic;
    }

    /**
     * Private constructor, so the instance above is the only one.
     */
    private RefreshTopics() {}

    // Calling this forces the class to initialize.
    public static void ensureLoaded() {}
}
