/*
 * Finds the adapter provider for a filter condition: the first injected ConditionAdapterProvider
 * whose value type code equals the condition's type code.
 */
package ru.cg.webbpm.modules.database.impl.entity_graph;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.api.entity_graph.condition.ConditionAdapterManager;
import ru.cg.webbpm.modules.database.api.entity_graph.condition.ConditionAdapterProvider;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Condition;

/**
 * Менеджер адаптеров валидации значений и формирования условий фильтра для запроса справочника
 */
@Component
public class ConditionAdapterManagerImpl implements ConditionAdapterManager {
	private final List<ConditionAdapterProvider> providers;

	@Autowired
	public ConditionAdapterManagerImpl(List<ConditionAdapterProvider> providers) {
		this.providers = providers;
	}

	@Override
	public ConditionAdapterProvider getProvider(Condition condition) {
		String parameterTypeCode = condition.getTypeCode();
		// If no provider matches, Optional.get throws NoSuchElementException. If several match,
		// the first in list order wins. A null type code throws NullPointerException as soon as a
		// provider is checked.
		return providers.stream()
				.filter(adapterProvider -> parameterTypeCode.equals(adapterProvider.getValueTypeCode()))
				.findFirst().get();
	}

}
