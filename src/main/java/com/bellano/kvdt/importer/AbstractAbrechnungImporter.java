/*
 * Base for all importers. It keeps the con files a subclass has read, one per ConMetadata key, and
 * it can pass each finished file to an optional KvdtConsumer. Subclasses call handOn, which feeds
 * the consumer and, when storeData is on, stores the file through addConFile. getConFiles exposes
 * the stored files to AbrechnungImporter.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.exporter.KvdtConsumer;
import com.bellano.kvdt.model.Betriebssteatte;
import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.Schein;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public abstract class AbstractAbrechnungImporter {
    protected Map<String, ConMetadata> conFiles = new HashMap<>();
    protected boolean storeData = true;
    protected KvdtConsumer abrechnungConsumer;

    public void setStoreData(boolean storeData) {
        this.storeData = storeData;
    }

    public void setAbrechnungConsumer(KvdtConsumer kvdtConsumer) {
        this.abrechnungConsumer = kvdtConsumer;
    }

    /**
     * On a duplicate key the file with the later Erstellungsdatum is stored, and with equal dates
     * the existing one is kept. The consumer is then told replace(older, newer) in the first case
     * and replace(new, existing) otherwise. Without a duplicate the consumer is not called.
     */
    protected void addConFile(ConMetadata metadata) {
        ConMetadata existing = conFiles.get(metadata.getKey());
        // bei Duplikat: nehme die mit juengeren Erstellungsdatum
        if (existing == null || existing.getErstellungsdatum().before(metadata.getErstellungsdatum()))
            conFiles.put(metadata.getKey(), metadata);
        if (abrechnungConsumer != null && existing != null) {
            if (existing.getErstellungsdatum().before(metadata.getErstellungsdatum()))
                abrechnungConsumer.replace(existing, metadata);
            else
                abrechnungConsumer.replace(metadata, existing);
        }
    }

    /**
     * Hands a finished con file on: to the consumer, if one is set, first the file, then its
     * Betriebsstätten, then its Scheine; and to addConFile when storeData is set.
     */
    protected void handOn(ConMetadata conFile) {
        if (abrechnungConsumer != null) {
            abrechnungConsumer.accept(conFile);
            for (Betriebssteatte betriebssteatte : conFile.getBetriebsstaetten().values()) {
                abrechnungConsumer.accept(betriebssteatte);
            }
            for (Schein schein : conFile.getScheine()) {
                abrechnungConsumer.accept(schein);
            }
        }
        if (storeData)
            addConFile(conFile);
    }

    /**
     * Streams the live map values, so adding files while a caller still uses the stream can fail.
     */
    public Stream<ConMetadata> getConFiles() {
        return conFiles.values().stream();
    }
}
