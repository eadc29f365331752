/*
 * Callback that receives each Action one at a time for export.
 */
package com.bellano.kvdt.exporter;

import com.bellano.kvdt.model.Action;

@FunctionalInterface
public interface ActionConsumer {
    public void accept(Action action);
}
