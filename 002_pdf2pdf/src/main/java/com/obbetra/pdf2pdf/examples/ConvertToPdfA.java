package com.obbetra.pdf2pdf.examples;

import com.obbetra.pdf2pdf.Pdf2PdfAPI;
import java.io.File;

/**
 * Example: converts the PDF given on the command line to PDF/A-2u, with the files and Info
 * entries (Key=Value) given after it, and prints the error code, the conversion error bits and
 * where the log went (beside the output, named like it with .log).
 *
 * Usage: ConvertToPdfA input.pdf output.pdf [file to attach | Key=Value]...
 */
public class ConvertToPdfA {

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: ConvertToPdfA input.pdf output.pdf [file to attach | Key=Value]...");
            System.exit(2);
        }
        if (!Pdf2PdfAPI.setLicenseKey(""))
            System.out.println("The licence key is not valid: going on unlicensed.");
        Pdf2PdfAPI converter = new Pdf2PdfAPI();
        try {
            converter.setCompliance(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
            converter.setReportDetails(true);
            for (int i = 2; i < args.length; i++) {
                int equals = args[i].indexOf('=');
                if (equals > 0) {
                    converter.setInfoEntry(args[i].substring(0, equals), args[i].substring(equals + 1));
                } else if (!converter.addEmbeddedFile(args[i], new File(args[i]).getName())) {
                    System.err.println("Cannot attach " + args[i] + ": error code " + converter.getErrorCode());
                    System.exit(1);
                }
            }
            String log = args[1].replaceFirst("(\\.[^./\\\\]*)?$", ".log");
            boolean converted = converter.convert(args[0], args[1], log, "");
            System.out.println("Converted:         " + converted);
            System.out.println("Error code:        " + converter.getErrorCode());
            System.out.println("Conversion errors: 0x" + Integer.toHexString(converter.getConversionErrors()));
            System.out.println("Log:               " + log);
            if (!converted)
                System.exit(1);
        } finally {
            converter.destroyObject();
        }
    }
}
