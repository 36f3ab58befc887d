package ch.schiller.ecg.data.sample;

/**
 * Samples that do not change.
 */
public interface IImmutableSampleList2D extends ISampleList2D {
}
