/*
 * Result of adding or removing a compare car: the source list, the car ID, whether it was an
 * addition, and whether it succeeded.
 */
package com.zaldevan.carapp.business.compare.event;

import com.zaldevan.carapp.business.compare.data.CompareDataRepository;

public class CompareEvent {
    public CompareDataRepository.CompareSource type;
    /**
     * For removals, the value "multiple_cars" marks a bulk removal.
     */
    public String carId;
    public boolean addition;
    public boolean success;

    public CompareEvent(CompareDataRepository.CompareSource type, String carId,
                        boolean addition, boolean success) {
        this.type = type;
        this.carId = carId;
        this.addition = addition;
        this.success = success;
    }
}
