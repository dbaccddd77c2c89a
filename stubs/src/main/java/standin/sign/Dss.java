// Part of the stand-in for the native libraries: validation information in a document's DSS.
package standin.sign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.util.Hex;
import standin.Failure;
import standin.pdf.Document;

/**
 * Adds validation information (the certificates of signatures and their time-stamps, OCSP
 * responses, CRLs) to a document's Document Security Store, with a VRI entry per signature, as an
 * incremental update.
 */
final class Dss {

    private Dss() {
    }

    /** Adds the validation information of the latest signature (of all where latest is false). */
    static byte[] add(Signer signer, byte[] bytes, String password, boolean latest) {
        try (PDDocument pdf = Document.load(bytes, password)) {
            List<PDSignature> signatures = new ArrayList<>(pdf.getSignatureDictionaries());
            signatures.sort(Comparator.comparingInt(signature -> signature.getByteRange()[2]));
            if (latest && signatures.size() > 1)
                signatures = signatures.subList(signatures.size() - 1, signatures.size());
            COSDictionary catalog = pdf.getDocumentCatalog().getCOSObject();
            COSDictionary old = catalog.getCOSDictionary(COSName.getPDFName("DSS"));
            COSDictionary dss = new COSDictionary();
            COSDictionary vri = new COSDictionary();
            if (old != null) {
                for (COSName key : old.keySet())
                    dss.setItem(key, old.getItem(key));
                COSDictionary oldVri = old.getCOSDictionary(COSName.getPDFName("VRI"));
                for (COSName key : oldVri == null ? Set.<COSName>of() : oldVri.keySet())
                    vri.setItem(key, oldVri.getItem(key));
            }
            dss.setItem(COSName.getPDFName("VRI"), vri);
            Map<String, COSStream> streams = new HashMap<>();
            for (PDSignature signature : signatures) {
                byte[] cms = signature.getContents(bytes);
                Set<X509Certificate> certificates = Cms.certificates(cms);
                Cms.Revocation revocation = Cms.revocation(certificates, message -> signer.warn(3, message));
                List<byte[]> encoded = new ArrayList<>();
                for (X509Certificate certificate : certificates)
                    encoded.add(certificate.getEncoded());
                COSDictionary entry = new COSDictionary();
                add(pdf, streams, dss, entry, "Certs", "Cert", encoded);
                add(pdf, streams, dss, entry, "OCSPs", "OCSP", revocation.ocsps());
                add(pdf, streams, dss, entry, "CRLs", "CRL", revocation.crls());
                vri.setItem(COSName.getPDFName(Hex.getString(MessageDigest.getInstance("SHA-1").digest(signature.getContents()))), entry);
            }
            catalog.setItem(COSName.getPDFName("DSS"), dss);
            catalog.setNeedToBeUpdated(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.saveIncremental(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new Failure(Failure.IO, e.getMessage(), e);
        } catch (java.security.GeneralSecurityException e) {
            throw new Failure(Failure.GENERIC, e.getMessage(), e);
        }
    }

    /** Adds each item as a stream (one per distinct item) to the DSS array and the VRI entry's array. */
    private static void add(PDDocument pdf, Map<String, COSStream> streams, COSDictionary dss, COSDictionary entry, String dssKey,
            String vriKey, List<byte[]> items) throws IOException {
        if (items.isEmpty())
            return;
        COSArray all = new COSArray();
        COSArray old = dss.getCOSArray(COSName.getPDFName(dssKey));
        for (int i = 0; old != null && i < old.size(); i++)
            all.add(old.get(i));
        COSArray mine = new COSArray();
        for (byte[] item : items) {
            COSStream stream = streams.get(Hex.getString(item));
            if (stream == null) {
                stream = pdf.getDocument().createCOSStream();
                try (OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE)) {
                    out.write(item);
                }
                streams.put(Hex.getString(item), stream);
                all.add(stream);
            }
            mine.add(stream);
        }
        dss.setItem(COSName.getPDFName(dssKey), all);
        entry.setItem(COSName.getPDFName(vriKey), mine);
    }
}
