/*
 * Receives parsed KVDT data per con file, its Betriebsstätten and Scheine, and is told when a
 * known con file is replaced by a new one.
 */
package com.bellano.kvdt.exporter;

import com.bellano.kvdt.model.Betriebssteatte;
import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.Schein;

public interface KvdtConsumer {
    public void accept(ConMetadata conFile);

    public void accept(Betriebssteatte betriebssteatte);

    public void accept(Schein schein);

    public void replace(ConMetadata existingConFile, ConMetadata newConFile);
}
