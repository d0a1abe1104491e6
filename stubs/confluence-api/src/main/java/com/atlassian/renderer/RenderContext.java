/* Stand-in for the wiki server's API (not available here): what a rendering is for (its output type). */
package com.atlassian.renderer;

public class RenderContext {
    private String outputType = "display";

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }
}
