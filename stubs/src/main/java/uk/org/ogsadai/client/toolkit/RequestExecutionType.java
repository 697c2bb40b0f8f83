// Stands in for OGSA-DAI 3.x's RequestExecutionType: how a data request execution resource runs a workflow.
package uk.org.ogsadai.client.toolkit;

public enum RequestExecutionType {
    SYNCHRONOUS
}
