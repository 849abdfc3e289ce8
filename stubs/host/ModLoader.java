// Host stand-in for Forge's mod loading: finds each mod file through its META-INF/mods.toml, scans its
// classes (with ASM, without loading them) for @Mod and @Mod.EventBusSubscriber, constructs each mod
// with its own mod event bus (dependencies first), puts the subscribers on the game or mod bus of the
// client dist, then fires the registry, attribute and setup events with their enqueued work.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.block.Blocks;
import net.minecraft.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    /** The loaded mods: mod id to its mod event bus. */
    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();

    public Map<String, IEventBus> modBuses() {
        return modBuses;
    }

    public void load() throws IOException {
        Blocks.field_150350_a.getClass();
        Items.field_190931_a.getClass();
        Map<String, String> modClasses = new LinkedHashMap<>();
        List<String[]> subscribers = new ArrayList<>();
        Set<String> dependencies = new LinkedHashSet<>();
        Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            try (InputStream in = toml.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                String text = scanner.useDelimiter("\\A").next();
                int split = text.indexOf("[[dependencies");
                Matcher ids = MOD_ID.matcher(split < 0 ? "" : text.substring(split));
                while (ids.find()) dependencies.add(ids.group(1));
            }
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException | IllegalArgumentException e) {
                throw new IOException("mod file is not a directory: " + toml, e);
            }
            scan(root, modClasses, subscribers);
        }
        List<String> order = new ArrayList<>();
        // Every modId named after the first [[dependencies header of any mods.toml is constructed
        // first, whatever its ordering or side field says, while Forge sorts mods by the
        // BEFORE/AFTER ordering of those entries.
        for (String id : dependencies) {
            if (modClasses.containsKey(id)) order.add(id);
        }
        for (String id : modClasses.keySet()) {
            if (!order.contains(id)) order.add(id);
        }
        for (String id : order) {
            ModList.get().add(id);
            FMLJavaModLoadingContext context = FMLJavaModLoadingContext.begin();
            modBuses.put(id, context.getModEventBus());
            construct(modClasses.get(id));
            for (String[] subscriber : subscribers) {
                // A subscriber whose annotation names no modid keeps "" here and so matches no mod
                // and is never registered, whereas Forge treats a missing modid as the id of the
                // mod in the same file.
                if (!subscriber[1].equals(id) || subscriber[2].equals("DEDICATED_SERVER")) continue;
                IEventBus bus = "MOD".equals(subscriber[3]) ? context.getModEventBus() : MinecraftForge.EVENT_BUS;
                bus.register(load(subscriber[0]));
            }
        }
        // Only these six registries get a RegistryEvent.Register here, whereas Forge fires one for
        // every registry it holds, so handlers for any other registry never run in this host.
        for (Object registry : new Object[] {ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITIES,
                ForgeRegistries.TILE_ENTITIES, ForgeRegistries.POTIONS, ForgeRegistries.SOUND_EVENTS}) {
            postToMods(new RegistryEvent.Register<>((net.minecraftforge.registries.IForgeRegistry) registry));
        }
        postToMods(new EntityAttributeCreationEvent());
        dispatchSetup(new FMLCommonSetupEvent());
        dispatchSetup(new FMLClientSetupEvent());
    }

    private void postToMods(Event event) {
        for (IEventBus bus : modBuses.values()) {
            bus.post(event);
        }
    }

    /**
     * The event reaches each mod's bus in turn on the current thread, whereas Forge dispatches
     * these setup events to mods in parallel.
     */
    private void dispatchSetup(ParallelDispatchEvent event) {
        postToMods(event);
        event.runEnqueuedWork();
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void construct(String className) {
        try {
            load(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + className, e);
        }
    }

    private static void scan(Path root, Map<String, String> modClasses, List<String[]> subscribers) throws IOException {
        List<Path> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(file -> file.toString().endsWith(".class")).forEach(classes::add);
        }
        for (Path file : classes) {
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            String name = reader.getClassName().replace('/', '.');
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (MOD.equals(descriptor)) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                modClasses.put((String) value, name);
                            }
                        };
                    }
                    if (!SUBSCRIBER.equals(descriptor)) return null;
                    String[] found = {name, "", "", "FORGE"};
                    subscribers.add(found);
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String key, Object value) {
                            if ("modid".equals(key)) found[1] = (String) value;
                        }

                        @Override
                        public void visitEnum(String key, String descriptor, String value) {
                            if ("bus".equals(key)) found[3] = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String key) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String unused, String descriptor, String value) {
                                    found[2] = found[2].isEmpty() || found[2].equals(value) ? value : "BOTH";
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
    }
}
