/*
 * Holds the outcome of loading field filter parameters. The list constructor marks the result
 * SUCCESS and stores the list. The int constructor takes an error status and leaves the list null.
 */
package ue.core.common.asynctask.result;

import java.util.List;

import ue.core.common.query.FieldFilterParameter;

public final class LoadFieldFilterParameterListAsyncTaskResult extends
    AsyncTaskResult {

  private List<FieldFilterParameter> fieldFilterParameters;

  public LoadFieldFilterParameterListAsyncTaskResult(int status) {
    super(status);
  }

  public LoadFieldFilterParameterListAsyncTaskResult(
      List<FieldFilterParameter> fieldFilterParameters) {
    super(SUCCESS);
    this.fieldFilterParameters = fieldFilterParameters;
  }

  public List<FieldFilterParameter> getFieldFilterParameters() {
    return fieldFilterParameters;
  }
}
