/*
 * Runs a one-file PDF/A-2u conversion from the command line. It sets up one Pdf2PdfAPI object,
 * applies the options and extra arguments in the order given, and then makes a single convert
 * call. Signing needs a token session that is begun before the conversion and ended after it. The
 * object is released in the finally block.
 */
package com.obbetra.pdf2pdf.examples;

import com.obbetra.pdf2pdf.Pdf2PdfAPI;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Example: converts the PDF given on the command line to PDF/A-2u, with the files and Info
 * entries (Key=Value) given after it, and prints the error code, the conversion error bits and
 * where the log went (beside the output, named like it with .log; none where the conversion failed
 * before writing it). With --ocr, the text of pages
 * that hold images is recognized by the first OCR engine found, so that the output is searchable;
 * with --sign, the output is signed with the key of the named certificate on the PKCS#11 token of
 * the library, time-stamped by the TSA given with --tsa. --metadata sets the metadata of a file in
 * the log's form (e.g. a log, with elements added), --tounicode a UCS mapping file.
 *
 * Usage: ConvertToPdfA input.pdf output.pdf [--ocr] [--sign library pin certificate-name] [--tsa url]
 *        [--metadata xml-file] [--tounicode mapping-file] [file to attach | Key=Value]...
 */
public class ConvertToPdfA {

    public static void main(String[] args) throws IOException {
        // Input and output are required, and exit code 2 marks a usage error.
        if (args.length < 2) {
            System.err.println("Usage: ConvertToPdfA input.pdf output.pdf [--ocr] [--sign library pin certificate-name] [--tsa url]"
                    + " [--metadata xml-file] [--tounicode mapping-file] [file to attach | Key=Value]...");
            System.exit(2);
        }
        // An empty key is tried. If it is refused, the run goes on without a licence.
        if (!Pdf2PdfAPI.setLicenseKey(""))
            System.out.println("The licence key is not valid: going on unlicensed.");
        Pdf2PdfAPI converter = new Pdf2PdfAPI();
        // The finally releases the converter when main returns or throws.
        try {
            converter.setCompliance(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
            converter.setReportDetails(true);
            boolean signing = false;
            // Arguments after the two paths are read left to right. Options that take values
            // consume them with ++i, and their conditions check that enough arguments remain. A
            // trailing "--tsa" with no URL fails those checks, has no '=', and so is tried as a
            // file to attach.
            for (int i = 2; i < args.length; i++) {
                // Only a positive index counts as Key=Value, so "=x" with '=' at 0 goes to the
                // attachment branch.
                int equals = args[i].indexOf('=');
                if (args[i].equals("--ocr")) {
                    // Takes the first plugin. "none" stands in when there is none, and
                    // setOCREngine then fails and ends the run.
                    String engine = converter.getOCRPluginCount() > 0 ? converter.getOCRPluginName(0) : "none";
                    if (!converter.setOCREngine(engine)) {
                        System.err.println("No OCR engine: error code " + converter.getErrorCode());
                        System.exit(1);
                    }
                    System.out.println("OCR engine:        " + engine);
                } else if (args[i].equals("--sign") && i + 3 < args.length) {
                    converter.setProvider(args[++i]);
                    // The session is opened with the PIN before the certificate is named, and the
                    // signing flag ensures endSession is called later.
                    if (!converter.beginSession(args[++i])) {
                        System.err.println("Cannot log in to the token: error code " + converter.getErrorCode());
                        System.exit(1);
                    }
                    signing = true;
                    converter.setCertificateName(args[++i]);
                } else if (args[i].equals("--tsa") && i + 1 < args.length) {
                    converter.setTimeStampURL(args[++i]);
                } else if (args[i].equals("--metadata") && i + 1 < args.length) {
                    if (!converter.setMetadata(Files.readString(Path.of(args[++i])))) {
                        System.err.println("Cannot set the metadata: error code " + converter.getErrorCode());
                        System.exit(1);
                    }
                } else if (args[i].equals("--tounicode") && i + 1 < args.length) {
                    converter.setToUnicodeFile(args[++i]);
                } else if (equals > 0) {
                    // Splits at the first '=', so "Title=a=b" sets Title to "a=b".
                    converter.setInfoEntry(args[i].substring(0, equals), args[i].substring(equals + 1));
                } else if (!converter.addEmbeddedFile(args[i], new File(args[i]).getName())) {
                    System.err.println("Cannot attach " + args[i] + ": error code " + converter.getErrorCode());
                    System.exit(1);
                }
            }
            // Replaces a final extension with .log, or appends .log when there is none.
            // "out/result.pdf" becomes "out/result.log", and "dir.v2/out" becomes "dir.v2/out.log"
            // because the group cannot cross '/'.
            String log = args[1].replaceFirst("(\\.[^./\\\\]*)?$", ".log");
            // Rounds down to the whole second: 1234567 ms becomes 1234000.
            long start = System.currentTimeMillis() / 1000 * 1000; // file times may have whole seconds
            // The empty fourth argument is the input password.
            boolean converted = converter.convert(args[0], args[1], log, "");
            System.out.println("Converted:         " + converted);
            System.out.println("Error code:        " + converter.getErrorCode());
            System.out.println("Conversion errors: 0x" + Integer.toHexString(converter.getConversionErrors()));
            // lastModified is 0 for a missing file, which is below start. A log left over from an
            // earlier run has an older time and is also not reported.
            if (new File(log).lastModified() >= start) // written by this conversion: none where it failed before
                System.out.println("Log:               " + log);
            if (signing)
                converter.endSession();
            // The failure exit comes after the results are printed and the session has ended.
            if (!converted)
                System.exit(1);
        } finally {
            converter.destroyObject();
        }
    }
}
