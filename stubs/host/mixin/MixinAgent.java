// Host stand-in for Forge's mixin launch plumbing: a java agent that starts the real Mixin library,
// adds the mods' mixin configs and applies them to application classes as they load.
package host.mixin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private static final String[] SKIPPED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.google.common.", "com.google.gson.", "org.junit.", "junit.", "org.apache.logging.log4j.",
        "host.mixin."
    };

    private static final ThreadLocal<Boolean> TRANSFORMING = new ThreadLocal<Boolean>();

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        // Mixin picks its service with ServiceLoader unless this names it.
        if (System.getProperty("mixin.service") == null) {
            System.setProperty("mixin.service", HostMixinService.class.getName());
        }
        MixinBootstrap.init();
        // The host runs client and server together, so "client" mixins apply too. The service cannot
        // report the side itself (MixinServiceAbstract.getSideName is final).
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : configNames(args)) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        // Both phases are entered here at once, before any game class loads, whereas Forge moves
        // through them as its launch goes on.
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        final IMixinTransformer transformer = HostMixinService.transformerFactory().createTransformer();
        final Instrumentation instrumentation = inst;
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || redefined != null || TRANSFORMING.get() != null) {
                    return null;
                }
                String name = className.replace('/', '.');
                if (skipped(name)) {
                    return null;
                }
                TRANSFORMING.set(Boolean.TRUE);
                try {
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    if (out == null || Arrays.equals(out, bytes)) {
                        return null;
                    }
                    if (loader == ClassLoader.getSystemClassLoader()) {
                        addGeneratedClasses(instrumentation, transformer, className, out);
                    }
                    return out;
                } catch (Throwable t) {
                    System.err.println("[host.mixin] Mixin failed on " + name + ":");
                    t.printStackTrace();
                    return null;
                } finally {
                    TRANSFORMING.remove();
                }
            }
        });
    }

    /**
     * Mixin copies a mixin's inner classes for each target under new names (Target$Inner$id) and makes
     * their bytes when asked; Forge's class loader asks for every class it cannot find, the system class
     * loader never does. So the generated classes a transformed class names (and those they name) are
     * made now and put in a jar on the system class loader's search path.
     */
    private static void addGeneratedClasses(Instrumentation inst, IMixinTransformer transformer, String className,
            byte[] bytes) throws IOException {
        File jar = null;
        JarOutputStream out = null;
        Set<String> seen = new LinkedHashSet<String>();
        Deque<byte[]> pending = new ArrayDeque<byte[]>();
        pending.add(bytes);
        try {
            while (!pending.isEmpty()) {
                ClassReader reader = new ClassReader(pending.pop());
                char[] buffer = new char[reader.getMaxStringLength()];
                for (int item = 1; item < reader.getItemCount(); item++) {
                    int offset = reader.getItem(item);
                    if (offset == 0 || reader.readByte(offset - 1) != 7) {
                        continue;
                    }
                    String name = reader.readUTF8(offset, buffer);
                    if (!name.startsWith(className + "$") || !seen.add(name)) {
                        continue;
                    }
                    byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(),
                            name.replace('/', '.'));
                    if (generated == null) {
                        continue;
                    }
                    if (out == null) {
                        jar = File.createTempFile("mixin-generated", ".jar");
                        jar.deleteOnExit();
                        out = new JarOutputStream(new FileOutputStream(jar));
                    }
                    out.putNextEntry(new ZipEntry(name + ".class"));
                    out.write(generated);
                    pending.add(generated);
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
        if (jar != null) {
            inst.appendToSystemClassLoaderSearch(new JarFile(jar));
        }
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // The agent argument (comma separated), else <modId>.mixins.json of each mods.toml that has one.
    private static Set<String> configNames(String args) throws Exception {
        Set<String> names = new LinkedHashSet<String>();
        if (args != null && !args.trim().isEmpty()) {
            for (String name : args.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
            return names;
        }
        // Forge takes a mod's mixin configs from the MixinConfigs attribute of its jar manifest,
        // which is never read here; a config is only found when a modId line of a mods.toml has a
        // matching <modId>.mixins.json on the class path.
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher m = MOD_ID.matcher(line);
                    if (m.find() && ClassLoader.getSystemResource(m.group(1) + ".mixins.json") != null) {
                        names.add(m.group(1) + ".mixins.json");
                    }
                }
            } finally {
                reader.close();
            }
        }
        return names;
    }
}
