package com.mivalia.stubs;

import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the pdfium renderer, whose native libraries are built for Android phones only.
 * A Robolectric shadow of PdfiumCore: it opens the document the viewer hands it through the
 * ParcelFileDescriptor, reads the page count and each page's size (in points) from the PDF's own
 * bytes with PDFBox, and renders every page blank. PdfiumCore's static block still runs.
 */
@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {
    private static final AtomicLong nextPointer = new AtomicLong(1);
    /** Page sizes in points, {width, height} per page, by document pointer. */
    private static final Map<Long, float[][]> documents = new ConcurrentHashMap<>();
    /** Page index by page pointer. */
    private static final Map<Long, Integer> pages = new ConcurrentHashMap<>();

    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        byte[] bytes;
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            bytes = in.readAllBytes();
        }
        float[][] sizes;
        try (PDDocument pdf = password == null ? Loader.loadPDF(bytes) : Loader.loadPDF(bytes, password)) {
            sizes = new float[pdf.getNumberOfPages()][];
            for (int i = 0; i < sizes.length; i++) {
                PDRectangle box = pdf.getPage(i).getMediaBox();
                sizes[i] = new float[]{box.getWidth(), box.getHeight()};
            }
        }
        long pointer = nextPointer.getAndIncrement();
        documents.put(pointer, sizes);
        PdfDocument document = ReflectionHelpers.callConstructor(PdfDocument.class);
        ReflectionHelpers.setField(document, "mNativeDocPtr", pointer);
        ReflectionHelpers.setField(document, "parcelFileDescriptor", fd);
        return document;
    }

    @Implementation
    protected void nativeCloseDocument(long docPtr) {
        documents.remove(docPtr);
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        return documents.get(docPtr).length;
    }

    @Implementation
    protected long nativeLoadPage(long docPtr, int pageIndex) {
        long pointer = nextPointer.getAndIncrement();
        pages.put(pointer, pageIndex);
        return pointer;
    }

    @Implementation
    protected long[] nativeLoadPages(long docPtr, int fromIndex, int toIndex) {
        long[] pointers = new long[toIndex - fromIndex + 1];
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = nativeLoadPage(docPtr, fromIndex + i);
        }
        return pointers;
    }

    @Implementation
    protected void nativeClosePage(long pagePtr) {
        pages.remove(pagePtr);
    }

    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        float[] size = documents.get(docPtr)[pageIndex];
        return new Size(Math.round(size[0] * dpi / 72f), Math.round(size[1] * dpi / 72f));
    }

    @Implementation
    protected long[] nativeGetPageLinks(long pagePtr) {
        return new long[0];
    }
}
