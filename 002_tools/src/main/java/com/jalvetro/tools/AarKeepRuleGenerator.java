package com.jalvetro.tools;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import picocli.CommandLine;

/**
 * Command line tool that prints keep rules for the contents of an aar file.
 */
@CommandLine.Command(
    name = "generate-keep-rules",
    description = "Generates keep rules for aar files.",

    parameterListHeading = "%nParameters:%n",
    optionListHeading = "%nOptions:%n",
    header = "",

    footer = "\nCopyright(c) 2020 Example Tools" +
        "\nASCII Art thanks to http://ascii-art.example/software/taag/")
public class AarKeepRuleGenerator implements Runnable
{

    @CommandLine.Parameters(index = "0", arity = "1", paramLabel = "inputfile", description = "inputfile to process (*.aar)")
    private File inputFile;

    @CommandLine.Option(names = {"-f", "--resourcefiles"}, description = "generate resource file rules")
    private boolean resourceFiles;

    @CommandLine.Option(names = {"-c", "--classes"}, description = "generate class rules")
    private boolean classes;

    @CommandLine.Option(names = {"-a", "--assets"}, description = "generate asset rules")
    private boolean assets;

    @CommandLine.Option(names = {"-l", "--libraries"}, description = "generate library rules")
    private boolean libraries;

    @CommandLine.Option(names = {"-r", "--resources"}, description = "generate resource rules")
    private boolean resources;


    @Override
    public void run()
    {
        // Without any filter option, all kinds of rules get generated.
        int noFilter;
        filterCheck:
        {
            filterFound:
            {
                if (!resourceFiles && !classes)
                {
                    int step = tick + 63;
                    state = step % 128;
                    if (step % 2 != 0)
                    {
                        // Always throws an ArithmeticException.
                        int zero = 76 / 0;
                    }
                    if (assets)
                    {
                        break filterFound;
                    }
                    if (!libraries)
                    {
                        step = state + 113;
                        tick = step % 128;
                        if (!resources)
                        {
                            step = tick + 23;
                            state = step % 128;
                            noFilter = step % 2 != 0 ? 0 : 1;
                            break filterCheck;
                        }
                    }
                }
            }
            noFilter = 0;
        }

        try
        {
            // The aar file or directory.
            File aarFile = new File(inputFile.getAbsolutePath());

            FileEntrySource aarSource =
                new FileEntrySource(aarFile, false);

            ReaderFactory readerFactory =
            new ReaderFactory(false);

            ClassSummaryCollector classSummaryCollector =
                new ClassSummaryCollector();

            ResourceSummaryCollector resourceSummaryCollector =
                new ResourceSummaryCollector();

            // Reader that collects the classes.
            EntryReader classReader =
                readerFactory.createReader(aarSource,
                new FilteredEntryReader(decodePairs((byte) 85, 8, "\u3605\u3605\u0001\u0002\u0003\u0004\u363e\u363e").intern(),
                    new ClassEntryReader(false,
                        false ,
                        false  ,
                        false,
                        null  ,
                        new ClassCollectingVisitor(
                            classSummaryCollector
                        ))));

            // Reader that parses the resource files.
            EntryReader resourceReader =
                readerFactory.createReader(aarSource,
                new FilteredEntryReader(decodePairs((byte) 93, 23, "\u0005\u0000\u0007\u0008\u360d\u360d\u0009\u0002\u3646\u3646\n\u000b\u0006\u0008\u360d\u360d\u0006\u000e\n\u0006\r\u0013\u360d").intern(),
                    new ResourceEntryReader(
                    new ResourceParser(
                    resourceSummaryCollector))));

            Set resourceNameList = new TreeSet();
            // Reader that collects the names of the matching entries.
            EntryReader resourceNameReader =
                readerFactory.createReader(aarSource,
                new FilteredEntryReader(decodeString((byte) -94, -954883893, (short) -79, -90, 1058272047).intern(),
                    new EntryNameCollector(
                        resourceNameList)));

            new AarReader(aarFile)
                .read(
                    new EntryDispatcher(this,
                    classReader,
                    resourceReader,
                    resourceNameReader));

            Set normalClassesNameList = new TreeSet();
            Set androidClassesNameList = new TreeSet();
            Set libraryResourcenNameList = new TreeSet();
            Set assetsResourcenNameList = new TreeSet();
            Set xmlResourcenNameList = new TreeSet();

            classSummaryCollector.accept(
                new ClassNameCollector(normalClassesNameList,
                            androidClassesNameList  ));

            resourceSummaryCollector.accept(
                new ResourceNameCollector(
                libraryResourcenNameList,
                assetsResourcenNameList,
                          xmlResourcenNameList));

            String ruleSuffix = decodeString((byte) 29, -954883876, (short) 56, -90, 1058272056).intern()  ;

            System.out.println(decodeString((byte) 48, -954883870, (short) -38, -90, 1058271968).intern() + inputFile.getName());
            System.out.println(decodePairs((byte) 21, 1, "\u35ce").intern());

            // Print out keep rules for the classes.
            if (noFilter != 0 || classes)
            {
                System.out.println(decodePairs((byte) 0, 25, "\u000f\u0010\u000f\n\u000b\u000f\u0010\r\u0014\u0000\n\u0006\r\u0015\u0012\u000e\r\u0003\u0003\u0004\u35e9\u35e9\n\u0006\u35a0").intern());

                for (Iterator iterator = normalClassesNameList.iterator(); iterator.hasNext();)
                {
                    String className = (String) iterator.next();
                    System.out.println(decodeString((byte) -85, -954883843, (short) 90, -90, 1058271978).intern() + ClassNameUtil.toExternalName(className) +
                                          decodeString((byte) 20, -954883819, (short) 82, -90, 1058271979).intern() +
                                          decodeString((byte) 107, -954883818, (short) 36, -90, 1058271975).intern() +
                                          decodeString((byte) -76, -954883816, (short) -43, -90, 1058271965).intern() + ruleSuffix);
                }
                for (Iterator iterator = androidClassesNameList.iterator(); iterator.hasNext();)
                {
                    String className = (String) iterator.next();
                    System.out.println(decodePairs((byte) 95, 12, "\u0016\u0017\u365e\u365e\u000c\u0010\u0002\u0003\u0005\u0009\u0009\u0011").intern() + className +
                                          decodeString((byte) -76, -954883816, (short) -43, -90, 1058271965).intern() + ruleSuffix);
                }
            }

            // Print out keep rules for the libraries.
            if (noFilter != 0 || libraries)
            {
                System.out.println(decodeString((byte) -127, -954883815, (short) 86, -90, 1058271968).intern());

                for (Iterator iterator = libraryResourcenNameList.iterator(); iterator.hasNext();)
                {
                    String libraryName = (String) iterator.next();
                    System.out.println(decodeString((byte) -23, -954883777, (short) 9, -90, 1058271978).intern() + libraryName);
                }
            }

            // Print out keep rules for the assets.
            if (noFilter != 0 || assets)
            {
                System.out.println(decodePairs((byte) 123, 29, "\u000f\u0010\u000f\n\u000b\u000f\u0010\r\u0014\u0000\n\u0006\r\u0015\u0012\u000e\u0015\u0009\u3664\u3664\n\u000b\r\u0015\u0008\u0000\n\u0006\u361b").intern());

                for (Iterator iterator = assetsResourcenNameList.iterator(); iterator.hasNext();)
                {
                    String assetName = (String) iterator.next();
                    System.out.println(decodeString((byte) -23, -954883777, (short) 9, -90, 1058271978).intern() + assetName);

                    int step = state + 93;
                    tick = step % 128;
                }
            }

            // Print out keep rules for the resource files.
            if (noFilter != 0 || resourceFiles)
            {
                System.out.println(decodeString((byte) -122, -954883758, (short) -49, -90, 1058271968).intern());

                for (Iterator iterator = xmlResourcenNameList.iterator(); iterator.hasNext();)
                {
                    String xmlResourceName = (String) iterator.next();
                    System.out.println(decodeString((byte) -23, -954883777, (short) 9, -90, 1058271978).intern() + xmlResourceName);
                }
            }

            if (noFilter == 0)
            {
                int step = tick + 25;
                state = step % 128;
            }

            // Print out keep rules for the resources.
            if (noFilter != 0 || resources)
            {
                System.out.println(decodeString((byte) -111, -954883726, (short) -105, -90, 1058271968).intern());

                for (Iterator iterator = resourceNameList.iterator(); iterator.hasNext();)
                {
                    String resourceName = (String) iterator.next();
                    System.out.println(decodePairs((byte) 41, 15, "\u0016\u0017\u3628\u3628\u000c\r\n\u0006\u0015\u0013\r\u0000\n\u0006\u35e3").intern() + resourceName);
                }
            }
        }
        catch (IOException e)
        {
            System.err.println(decodePairs((byte) 36, 27, "\u0012\u0011\u000e\u0012\r\u0010\u0019\u001a\u0008\u0000\u000f\u0015\u000f\u0006\u0002\u001b\u000b\u0000\u0021\u0015\u000b\u0000\u000c\u0017\u0010\"\u35de").intern() + e.getMessage());
        }
    }

    /**
     * Main method.
     *
     * @param args the command line arguments, providing the input aar file.
     */
    public static void main(
        String[] args
    )
    {
        CommandLine.run(
        new AarKeepRuleGenerator(),
            System.out,
            args
        );

        int step = state + 123;
        tick = step % 128;
        if (step % 2 == 0)
        {
            // Always throws a NullPointerException.
            int length = ((Object[]) null).length;
        }
    }

    private static char[] decodeTable = new char[]{
            '\u35b4', '\u35f9', '\u35f6', '\u35fb', '\u35f0', '\u35f4', '\u35f3', '\u35b5', '\u35b6', '\u35ff', '\u35ee', '\u35e9',
            '\u35e8', '\u35b0', '\u35b9', '\u35ba', '\u35d1', '\u35ea', '\u35ef', '\u35fc', '\u35f5', '\u35b7', '\u35f1', '\u35df',
            '\u35ed', '\u35f2', '\u35fe', '\u35fd', '\u35a0', '\u35bb', '\u35b8', '\u35be', '\u35bf', '\u35bc', '\u35bd', '\u35b2'};
    private static char decodeBase = '\u0006';
    private static int keyOffset = 954883893;
    private static int byteBias = 89;
    private static int charKey = -1058271933;
    private static byte[] byteData = new byte[]{
            -72, -84, -90, 55, -11, -88, -10, 100, -5, -95, -6, -8,
            -104, 52, 109, -5, -96, -83, 8, -64, -44, -33, -128, -62,
            -60, 89, 95, -100, -78, -11, -25, 73, 5, 99, -19, 95,
            -12, -99, -61, 100, -17, -19, 89, -120, -90, 97, 86, 80,
            65, -13, -65, -84, 81, 95, 4, 72, -114, -84, 80, 76,
            78, 4, 73, -7, -9, 81, 95, 4, 72, -2, 70, 81,
            -9, 59, -88, -87, 71, -88, -51, -16, 57, 34, 44, 44,
            113, -48, 48, 58, 24, 59, 34, 38, 119, -28, 24, 54,
            30, 60, 28, 121, -39, 44, 50, 113, -42, 57, 34, 32,
            44, 125, -37, 52, 43, 69, 84, 38, -70, 59, -34, 7,
            -31, -31, -33, -30, 15, 11, -26, 12, -34, 17, -30, -39,
            -32, 10, -50, -57, 114, -71, -80, -74, -74, -15, 110, -75,
            -88, -84, -79, -85, -71, -90, 5, 89, -74, -64, -15, 92,
            -71, -80, -94, -74, 5, 103, -66, -73, -51, -34, -84, -62,
            -65, 8, -4, -55, -43, 0, -42, 8, -53, 44, -88, -5,
            1, 64, -91, 8, -47, -49, -5, 44, -118, 3, -6, -12,
            35, -43};
    private static short[] shortData;
    private static int state = 0;
    private static int tick = 1;


    /**
     * Decodes a string whose characters were encoded in pairs with the decode table.
     */
    private static String decodePairs(
            byte key,
            int length,
            String encoded
    )
    {
        Object obj = encoded;
        if (obj != null)
        {
            obj = ((String) obj).toCharArray();
        }
        char[] data = (char[]) obj;

        String result;
        synchronized (DecodeState.lock)
        {
            char[] table = decodeTable;
            int size = length;
            char base = decodeBase;
            char[] buffer = new char[size];

            // An odd last character is only shifted by the key.
            if (size % 2 != 0)
            {
                size--;
                buffer[size] = (char) (data[size] - key);
            }

            if (size > 1)
            {
                DecodeState.position = 0;
                while (DecodeState.position < size)
                {
                    DecodeState.firstChar = data[DecodeState.position];
                    DecodeState.secondChar = data[DecodeState.position + 1];
                    if (DecodeState.firstChar == DecodeState.secondChar)
                    {
                        buffer[DecodeState.position] = (char) (DecodeState.firstChar - key);
                        buffer[DecodeState.position + 1] = (char) (DecodeState.secondChar - key);
                    }
                    else
                    {
                        DecodeState.firstRow = DecodeState.firstChar / base;
                        DecodeState.firstCol = DecodeState.firstChar % base;
                        DecodeState.secondRow = DecodeState.secondChar / base;
                        DecodeState.secondCol = DecodeState.secondChar % base;
                        if (DecodeState.firstCol == DecodeState.secondCol)
                        {
                            DecodeState.firstRow = (DecodeState.firstRow + base - 1) % base;
                            DecodeState.secondRow = (DecodeState.secondRow + base - 1) % base;
                            buffer[DecodeState.position] = table[DecodeState.firstRow * base + DecodeState.firstCol];
                            buffer[DecodeState.position + 1] = table[DecodeState.secondRow * base + DecodeState.secondCol];
                        }
                        else if (DecodeState.firstRow == DecodeState.secondRow)
                        {
                            DecodeState.firstCol = (DecodeState.firstCol + base - 1) % base;
                            DecodeState.secondCol = (DecodeState.secondCol + base - 1) % base;
                            buffer[DecodeState.position] = table[DecodeState.firstRow * base + DecodeState.firstCol];
                            buffer[DecodeState.position + 1] = table[DecodeState.secondRow * base + DecodeState.secondCol];
                        }
                        else
                        {
                            buffer[DecodeState.position] = table[DecodeState.firstRow * base + DecodeState.secondCol];
                            buffer[DecodeState.position + 1] = table[DecodeState.secondRow * base + DecodeState.firstCol];
                        }
                    }
                    DecodeState.position += 2;
                }
            }

            for (int i = 0; i < buffer.length; i++)
            {
                buffer[i] ^= 0x359a;
            }
            result = new String(buffer);
        }
        return result;
    }


    /**
     * Decodes a string from the encoded data, each character relative to the previous one.
     */
    private static String decodeString(
            byte key,
            int offset,
            short shift,
            int lengthBias,
            int charBase
    )
    {
        String result;
        synchronized (StringDecodeState.lock)
        {
            StringBuilder builder = new StringBuilder();
            int length = lengthBias + byteBias;
            boolean lengthFromData = length == -1;
            if (lengthFromData)
            {
                if (byteData != null)
                {
                    length = (byte) (byteData[offset + keyOffset] + byteBias);
                }
                else
                {
                    length = (short) (shortData[offset + keyOffset] + byteBias);
                }
            }
            if (length > 0)
            {
                StringDecodeState.position = offset + length - 2 + keyOffset + (lengthFromData ? 1 : 0);
                StringDecodeState.key = key;
                StringDecodeState.current = (char) (charBase + charKey);
                builder.append(StringDecodeState.current);
                StringDecodeState.previous = StringDecodeState.current;
                StringDecodeState.count = 1;
                while (StringDecodeState.count < length)
                {
                    if (byteData != null)
                    {
                        byte value = byteData[StringDecodeState.position--];
                        StringDecodeState.current = (char) (StringDecodeState.previous + ((byte) (value + shift) ^ StringDecodeState.key));
                    }
                    else
                    {
                        short value = shortData[StringDecodeState.position--];
                        StringDecodeState.current = (char) (StringDecodeState.previous + ((short) (value + shift) ^ StringDecodeState.key));
                    }
                    builder.append(StringDecodeState.current);
                    StringDecodeState.previous = StringDecodeState.current;
                    StringDecodeState.count++;
                }
            }
            result = builder.toString();
        }
        return result;
    }
}
