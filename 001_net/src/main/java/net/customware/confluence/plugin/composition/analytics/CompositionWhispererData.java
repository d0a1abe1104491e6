/*
 * Supplies the write key that accompanies tracking calls made through the analytics service.
 */
package net.customware.confluence.plugin.composition.analytics;

import com.ralnero.analytics.core.WhispererData;

import org.springframework.stereotype.Component;

@Component
public class CompositionWhispererData implements WhispererData
{

    @Override
    public String getWriteKey()
    {
        return "YOUR_WRITE_KEY";
    }

}
