// Stand-in for Minecraft's Language (the game is not available here): en_us text from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class Language {
    private static Map<String, String> table;

    private Language() {
    }

    /** The key's text with each %s (or %n$s) replaced by an argument; the key itself when no lang file has it. */
    public static String format(String key, Object[] args) {
        String pattern = lookup().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length()) {
                int end = pattern.indexOf('s', i);
                String spec = end < 0 ? "" : pattern.substring(i + 1, end);
                if (spec.isEmpty() || spec.matches("\\d+\\$")) {
                    int index = spec.isEmpty() ? next++ : Integer.parseInt(spec.substring(0, spec.length() - 1)) - 1;
                    Object arg = index < args.length ? args[index] : "";
                    out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
                    i = end;
                    continue;
                }
                if (pattern.charAt(i + 1) == '%') {
                    i++;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static synchronized Map<String, String> lookup() {
        if (table == null) {
            table = new HashMap<>();
            try {
                // Only assets folders on the classpath that are plain directories can be read
                // here. For a jar: URL, new File(URI) throws, and lookup then fails with
                // IllegalStateException, whereas the game also loads lang files packed inside
                // jars.
                Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    File[] namespaces = new File(roots.nextElement().toURI()).listFiles();
                    for (File namespace : namespaces == null ? new File[0] : namespaces) {
                        File lang = new File(namespace, "lang/en_us.json");
                        if (lang.isFile()) {
                            try (Reader reader = new InputStreamReader(lang.toURI().toURL().openStream(), StandardCharsets.UTF_8)) {
                                table.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the lang files", e);
            }
        }
        return table;
    }
}
