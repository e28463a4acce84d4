/*
 * Tests the keep-rule command and its readers on one small library, written once before all tests
 * both as an aar zip and as the same entries in a folder. The whole-command tests run
 * AarKeepRuleGenerator.main and capture its output. The other tests wire readers and collectors by
 * hand, for example AarReader feeding ReaderFactory's reader and an EntryNameCollector, to check
 * entry reading, filtering and the sorting of resources and classes.
 */
package com.jalvetro.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

class AarKeepRuleGeneratorTest
{

    @TempDir
    static Path tempDir;

    private static File aarFile;
    private static File aarFolder;
    /**
     * Top-level entries of the library, kept so that tests can check reading finds every one.
     */
    private static final Map<String, byte[]> entries = new TreeMap<>();


    /**
     * Writes a small library, both as an aar file and as its unpacked folder.
     */
    @BeforeAll
    static void writeLibrary() throws IOException
    {
        Map<String, byte[]> classes = new TreeMap<>();
        // MainActivity directly extends an android class, so it is expected by its class name; the
        // other two classes are expected only as packages.
        classes.put("com/example/ui/MainActivity.class", classFile("com/example/ui/MainActivity", "android/app/Activity"));
        classes.put("com/example/app/Helper.class", classFile("com/example/app/Helper", "java/lang/Object"));
        classes.put("org/sample/util/Strings.class", classFile("org/sample/util/Strings", "java/lang/Object"));
        // The classes go into a nested classes.jar, so they are found only through the reader that
        // opens nested jars.
        entries.put("classes.jar", zip(classes));
        entries.put("jni/x86/libx.so", new byte[]{1});
        entries.put("assets/a.txt", "a".getBytes());
        entries.put("res/layout/main.xml", "<LinearLayout/>".getBytes());
        entries.put("res/values/strings.xml", "<resources/>".getBytes());

        aarFile = tempDir.resolve("library.aar").toFile();
        Files.write(aarFile.toPath(), zip(entries));
        aarFolder = tempDir.resolve("library").toFile();
        for (Map.Entry<String, byte[]> entry : entries.entrySet())
        {
            Path path = aarFolder.toPath().resolve(entry.getKey());
            // Creates parent folders such as res/layout before each file is written.
            Files.createDirectories(path.getParent());
            Files.write(path, entry.getValue());
        }
    }


    @Test
    void printsRulesForAllKindsWithoutOptions()
    {
        String output = run(aarFile.getPath());
        // The expected strings cover the packages, the android class, and each jni, assets and res
        // entry.
        for (String expected : new String[]{"com.example.app", "org.sample.util", "com.example.ui.MainActivity",
            "jni/x86/libx.so", "assets/a.txt", "res/layout/main.xml", "res/values/strings.xml"})
        {
            assertTrue(output.contains(expected), expected);
        }
    }


    @Test
    void printsOnlyTheKindThatAnOptionPicks()
    {
        // With -c only class-derived rules are expected, and library and asset paths must not
        // appear.
        String output = run("-c", aarFile.getPath());
        assertTrue(output.contains("org.sample.util"));
        assertTrue(output.contains("com.example.ui.MainActivity"));
        assertFalse(output.contains("assets/a.txt"));
        assertFalse(output.contains("jni/x86/libx.so"));
    }


    @Test
    void readsTheSameEntriesFromTheAarAndItsFolderWithNestedJars() throws IOException
    {
        Set<String> fromFile = readNames(aarFile);
        // Both forms give the same set, including org/sample/util/Strings.class, which lies only
        // inside the nested classes.jar.
        assertEquals(fromFile, readNames(aarFolder));
        assertTrue(fromFile.containsAll(entries.keySet()));
        assertTrue(fromFile.contains("org/sample/util/Strings.class"));
    }


    @Test
    void filterPatternsMatchWithinAndAcrossPathParts() throws IOException
    {
        Set<String> names = new TreeSet<>();
        // The filter becomes, in effect, res/[^/]*\.xml|jni/.*|.*\.class. res/values/b.xml fails
        // because a single '*' stops at '/'. C.classes fails because the whole path must match.
        // assets/jni/x fails because jni/ must start the path.
        EntryReader reader = new FilteredEntryReader("res/*.xml,jni/**,**.class", new EntryNameCollector(names));
        for (String name : new String[]{"res/a.xml", "res/values/b.xml", "jni/x86/libx.so", "a/b/C.class", "C.classes", "assets/jni/x"})
        {
            reader.read(name, new byte[0]);
        }
        assertEquals(Set.of("res/a.xml", "jni/x86/libx.so", "a/b/C.class"), names);
    }


    @Test
    void resourcesAreSortedByTheirTopFolder()
    {
        ResourceSummaryCollector summary = new ResourceSummaryCollector();
        ResourceParser parser = new ResourceParser(summary);
        // The last two paths lie under none of the known top folders, so no set receives them.
        for (String name : new String[]{"jni/arm64-v8a/liby.so", "assets/fonts/f.ttf", "res/drawable/icon.png", "AndroidManifest.xml", "classes.jar"})
        {
            parser.parse(name);
        }
        Set<String> libraries = new TreeSet<>();
        Set<String> assets = new TreeSet<>();
        Set<String> resourceFiles = new TreeSet<>();
        summary.accept(new ResourceNameCollector(libraries, assets, resourceFiles));
        assertEquals(Set.of("jni/arm64-v8a/liby.so"), libraries);
        assertEquals(Set.of("assets/fonts/f.ttf"), assets);
        assertEquals(Set.of("res/drawable/icon.png"), resourceFiles);
    }


    @Test
    void classesAreSortedByTheirDirectSuperclass()
    {
        ClassSummaryCollector summary = new ClassSummaryCollector();
        ClassCollectingVisitor visitor = new ClassCollectingVisitor(summary);
        visitor.visitClass("com/example/ui/Screen", "androidx/appcompat/app/AppCompatActivity");
        visitor.visitClass("com/example/ui/Sync", "android/app/Service");
        // SubScreen extends a project class rather than an android one, so only its package
        // com/example/ui is collected. The set holds that package once, next to Store's
        // com/example/data.
        visitor.visitClass("com/example/ui/SubScreen", "com/example/ui/Screen");
        visitor.visitClass("com/example/data/Store", "java/lang/Object");
        Set<String> packages = new TreeSet<>();
        Set<String> androidClasses = new TreeSet<>();
        summary.accept(new ClassNameCollector(packages, androidClasses));
        assertEquals(Set.of("com/example/ui", "com/example/data"), packages);
        assertEquals(Set.of("com.example.ui.Screen", "com.example.ui.Sync"), androidClasses);
    }


    private static Set<String> readNames(File library) throws IOException
    {
        Set<String> names = new TreeSet<>();
        // AarReader feeds the reader from ReaderFactory, which passes each entry, and each nested
        // jar's entries, on to the name collector.
        new AarReader(library).read(new ReaderFactory(false).createReader(new FileEntrySource(library, false), new EntryNameCollector(names)));
        return names;
    }


    private static String run(String... args)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try
        {
            AarKeepRuleGenerator.main(args);
        }
        finally
        {
            System.setOut(out);
        }
        // Returned with its case unchanged, so expected strings must match the printed case
        // exactly.
        return buffer.toString();
    }


    private static byte[] classFile(String name, String superName)
    {
        // Flags 0 compute no frames or sizes, which a class with no members does not need;
        // ClassEntryReader reads only the name and superclass.
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, superName, null);
        writer.visitEnd();
        return writer.toByteArray();
    }


    private static byte[] zip(Map<String, byte[]> files) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buffer))
        {
            for (Map.Entry<String, byte[]> file : files.entrySet())
            {
                // Entries are written in the TreeMap's sorted order of path.
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
            }
        }
        return buffer.toByteArray();
    }
}
