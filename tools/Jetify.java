// What a device build's Jetifier does, for the AARs that were built against the pre-AndroidX
// support library (PRE_ANDROIDX): their classes get the AndroidX names of the support classes they
// use (written over their copies in target/classes) and their layouts the AndroidX view tags. This
// build has no Jetifier. pom.xml runs it (antrun) after the AARs are unpacked, before aapt.
// usage: java -cp ASM_JARS tools/Jetify.java TARGET_DIR
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Jetify {
    /**
     * An unpacked AAR under target/aars is rewritten only when its directory name starts with one
     * of these prefixes; every other AAR is left as it is.
     */
    static final List<String> PRE_ANDROIDX = List.of(
            "com.afollestad.material-dialogs.core-", "me.zhanghai.android.materialprogressbar.library-");

    /** Support name (or package, ending in /) -> AndroidX name; nested classes follow their class. */
    static final String[][] NAMES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/content/res/ResourcesCompat", "androidx/core/content/res/ResourcesCompat"},
            {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
            {"android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat"},
            {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
            {"android/support/v4/view/animation/PathInterpolatorCompat", "androidx/core/view/animation/PathInterpolatorCompat"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
            {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
            {"android/support/v7/widget/AppCompatEditText", "androidx/appcompat/widget/AppCompatEditText"},
            {"android/support/v7/widget/AppCompatCheckBox", "androidx/appcompat/widget/AppCompatCheckBox"},
            {"android/support/v7/widget/AppCompatRadioButton", "androidx/appcompat/widget/AppCompatRadioButton"},
            {"android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"},
    };

    /**
     * Turns a slash-separated internal class name into its AndroidX name, using the first NAMES
     * row that matches. A package row (ending in /) matches every name under it, sub-packages
     * included. A class row matches only the name itself or a nested class after $, so
     * android/support/v7/widget/RecyclerView$Adapter gives
     * androidx/recyclerview/widget/RecyclerView$Adapter, while
     * android/support/v7/widget/RecyclerViewAccessibilityDelegate matches no row.
     */
    static String map(String name) {
        for (String[] n : NAMES) {
            if (n[0].endsWith("/") ? name.startsWith(n[0]) : name.equals(n[0]) || name.startsWith(n[0] + "$")) {
                return n[1] + name.substring(n[0].length());
            }
        }
        // A support name with no row stops the whole run with an exception instead of passing
        // through unchanged; any other name, such as java/lang/Object, is returned as given.
        if (name.startsWith("android/support/")) throw new IllegalStateException("no AndroidX name for " + name);
        return name;
    }

    public static void main(String[] args) throws IOException {
        Path target = Paths.get(args[0]);
        // ASM's ClassRemapper passes each type's internal name to this remapper, including the
        // names inside descriptors and signatures, so the one NAMES table drives the whole
        // rewrite.
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                return Jetify.map(internalName);
            }
        };
        // Each entry of target/aars is taken as the directory of an unpacked AAR, holding its
        // classes.jar and, when present, its res folder; Files.list does not descend any further.
        try (Stream<Path> aars = Files.list(target.resolve("aars"))) {
            for (Path aar : (Iterable<Path>) aars::iterator) {
                String name = aar.getFileName().toString();
                if (PRE_ANDROIDX.stream().noneMatch(name::startsWith)) continue;
                try (ZipFile jar = new ZipFile(aar.resolve("classes.jar").toFile())) {
                    for (ZipEntry e : Collections.list(jar.entries())) {
                        if (!e.getName().endsWith(".class")) continue;
                        byte[] bytes;
                        try (InputStream in = jar.getInputStream(e)) { bytes = in.readAllBytes(); }
                        // ISO-8859-1 turns each byte into one char, so this search finds the ASCII
                        // text android/support/ in the constant pool; a class that never names the
                        // support library is skipped and not copied.
                        if (!new String(bytes, StandardCharsets.ISO_8859_1).contains("android/support/")) continue;
                        // With flags 0, ASM recomputes neither max stack nor frames: the existing
                        // frames are read and renamed along with the rest, so no class hierarchy
                        // has to be loaded.
                        ClassWriter out = new ClassWriter(0);
                        new ClassReader(bytes).accept(new ClassRemapper(out, remapper), 0);
                        // The rewritten class goes to the same relative path under target/classes
                        // and overwrites the copy there; for example, entry a/b/C.class is written
                        // to target/classes/a/b/C.class.
                        Path dest = target.resolve("classes").resolve(e.getName());
                        Files.createDirectories(dest.getParent());
                        Files.write(dest, out.toByteArray());
                    }
                }
                Path res = aar.resolve("res");
                if (!Files.isDirectory(res)) continue;
                Pattern tag = Pattern.compile("android\\.support\\.[\\w.]+");
                try (Stream<Path> files = Files.walk(res)) {
                    for (Path xml : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                        // Files.readString decodes the file as UTF-8 and throws on bytes that are
                        // not valid UTF-8, which ends the run.
                        String text = Files.readString(xml);
                        Matcher m = tag.matcher(text);
                        // Each dotted match is switched to slashes for map and back to dots, so
                        // android.support.v7.widget.RecyclerView becomes
                        // androidx.recyclerview.widget.RecyclerView. The pattern cannot match $ or
                        // a backslash, which appendReplacement would treat specially.
                        StringBuilder sb = new StringBuilder();
                        while (m.find()) m.appendReplacement(sb, map(m.group().replace('.', '/')).replace('/', '.'));
                        m.appendTail(sb);
                        if (!sb.toString().equals(text)) Files.writeString(xml, sb.toString());
                    }
                }
            }
        }
    }
}
