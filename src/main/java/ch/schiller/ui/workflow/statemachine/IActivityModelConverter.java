package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.WorkflowDataModel;

/**
 * A converter converting data models of different workflow activities. Converters must specify model super classes,
 * so it can safely cast both models. All casts to specific models should be done by the instanceof operator. To
 * ensure safe casts and avoid class cast exceptions workflow model includes the {@link WorkflowDataModel} interface.
 *
 * @param <InputModel>  the type of the model to be converted
 * @param <OutputModel> the type of the resulting model
 */
@FunctionalInterface
public interface IActivityModelConverter<InputModel extends WorkflowDataModel, OutputModel extends WorkflowDataModel> {
    /**
     * StateMachine calls this on every activity switch. The input is null when no activity was
     * active before, as on start, so implementations must accept a null input.
     */
    void convert(InputModel inputDataModel, OutputModel outputDataModel);
}
