// Stand-in for Minecraft 1.16.5's TranslationTextComponent: a lang key, resolved against every
// assets/<namespace>/lang/en_us.json on the class path, with %s arguments filled in.
package net.minecraft.util.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class TranslationTextComponent extends TextComponent {
    private static Map<String, String> language;
    private final String key;
    private final Object[] args;

    public TranslationTextComponent(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    @Override
    public String func_150261_e() {
        String pattern = language().getOrDefault(key, key);
        Object[] texts = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = args[i] instanceof ITextComponent ? ((ITextComponent) args[i]).getString() : String.valueOf(args[i]);
        }
        try {
            // String.format applies any Java format directive, unlike Minecraft, which parses only
            // %s and indexed %n$s itself.
            return String.format(pattern, texts);
        } catch (RuntimeException badFormat) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            // Only en_us from these three namespaces is read, a later file overriding an earlier
            // key.
            for (String namespace : new String[] {"minecraft", "bridazo", "portalmodreloaded"}) {
                Enumeration<URL> files = TranslationTextComponent.class.getClassLoader()
                        .getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject entries = new JsonParser().parse(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                            language.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the lang files", e);
        }
        return language;
    }
}
