/*
 * Wraps the static MacroUtils.defaultVelocityContext call in an injectable bean, so callers
 * receive the context through a constructor dependency instead of the static call.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import java.util.Map;
import org.springframework.stereotype.Component;

/**
 * Gives a new default template context for each macro rendering.
 */
@Component
public class DefaultVelocityContext {
    public Map<String, Object> getDefaultVelocityContext() {
        return MacroUtils.defaultVelocityContext();
    }
}
