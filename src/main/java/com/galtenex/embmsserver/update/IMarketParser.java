/*
 * Contract for turning a downloaded page into version events and for managing the listeners that
 * receive them.
 */
package com.galtenex.embmsserver.update;

import com.galtenex.embmsserver.update.event.IMarketParserListener;

public interface IMarketParser {

    public void parse(byte[] buffer);

    public void addMarketParserListener(IMarketParserListener listener);

    void removeMarketParserListener(IMarketParserListener listener);
}
