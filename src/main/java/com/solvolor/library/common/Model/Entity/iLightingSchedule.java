/*
 * Declares setter-only contracts for lighting schedule entities: a basic slot set by day, period,
 * device and zone addresses, start time and relay state, and an advanced schedule made of a list
 * of schedule entries and a list of offset entries. Every nested type extends iEntity.
 */
package com.solvolor.library.common.Model.Entity;

import java.util.List;

import model.ShadeAction;

/**
 * Holder of the two lighting schedule kinds, basic and advanced.
 */
public interface iLightingSchedule {

	public interface iBasicLightingSchedule extends iEntity {

		void setDayOfWeek(Byte dayOfWeek);

		void setDeviceMacAddress(String deviceMacAddress);

		void setZoneMacAddress(String zoneMacAddress);

		void setPeriod(Byte period);

		void setStartHour(Short startHour);

		void setStartMinute(Short startMinute);

		void setRelayIsOn(Boolean relayIsOn);

		void setRelayPosition(Byte relayPosition);

	}

	public interface iAdvancedLightingSchedule extends iEntity {

		public interface iSchedule extends iEntity {

			void setPeriod(Integer period);

			void setDay(Integer day);

			void setMinutes(Integer minutes);

			void setOffset(Integer offset);

			void setEvent(ShadeAction event);

			void setStatus(Boolean status);

			void setRelayNumber(Integer relayNumber);

		}

		/**
		 * Offset entry of one relay period, with its offset or its daily offsets.
		 */
		public interface iOffset extends iEntity {

			void setEvent(ShadeAction event);

			void setPeriod(Integer period);

			/**
			 * Unlike the boxed setters around them, these three take primitive booleans, so a null
			 * value can't be passed through them.
			 */
			void setRelayIsOn(boolean relayIsOn);

			void setIgnoreWhenClosed(boolean ignoreWhenClosed);

			void setIsOffsetDaily(boolean isOffsetDaily);

			void setOffset(Integer offset);

			void setOffsetDaily(Integer[] offsetDaily);

			void setRelayPosition(Integer relayPosition);

		}

		void setSchedules(List<iLightingSchedule.iAdvancedLightingSchedule.iSchedule> schedules);

		void setOffsets(List<iLightingSchedule.iAdvancedLightingSchedule.iOffset> offsets);

	}

}
